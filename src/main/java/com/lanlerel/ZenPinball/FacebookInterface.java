package com.lanlerel.ZenPinball;

import com.lanlerel.px.PXInterface;

/**
 * The Facebook interface slot; this build has no Facebook SDK, so it only takes part in the
 * lifecycle.
 */
public class FacebookInterface extends PXInterface
{
	@Override
	public String getTypeName() { return "Facebook"; }
}
