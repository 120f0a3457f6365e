package com.syledor.tapatalkpro.view;

/**
 * Each method returns true when it handled the event, so the default action is skipped.
 */
public interface ClipBoardEventListener {
	/**
	 * Returning false lets the normal context-menu action run.
	 */
	public boolean onPaste();

	public boolean onCut();

	public boolean onCopy();
}
