/*
 * Calls to configure, set up placements, open and show placement content.
 */
package com.lanlerel.ZenPinball;

public interface PlayHavenInterface
{
	public void callConfigure();
	public void setupPlacement(String placement);
	public void sendOpenRequest();
	public void displayContent(String placement);
}
