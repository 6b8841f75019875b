/*
 * Provides an implementation of its interface whose four methods do nothing, so calls through it
 * have no effect.
 */
package com.lanlerel.ZenPinball;

public class PlayHavenHandlerDisabled implements PlayHavenInterface
{
	public PlayHavenHandlerDisabled() {
	}

	public void callConfigure()
	{
	}
	public void setupPlacement(String placement)
	{
	}
	public void sendOpenRequest()
	{
	}
	public void displayContent(String placement) 
	{
	}
}
