/*
 * Checked exception declared by the cron scheduling calls; it holds no fields.
 */
package com.ixtador.cron;

public class PastDateException extends Exception {
}
