package com.ixtador.util;

class ResponseTimeMonitor$1 {
}
