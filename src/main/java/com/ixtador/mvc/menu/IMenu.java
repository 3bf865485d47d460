package com.ixtador.mvc.menu;

/**
 * A navigation menu, rendered as the script of one of the supported JavaScript menu libraries.
 */
public interface IMenu {

	/**
	 * The script that builds this menu in the page.
	 */
	public String render();
}
