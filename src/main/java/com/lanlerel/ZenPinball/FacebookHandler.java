package com.lanlerel.ZenPinball;

import com.lanlerel.px.PXService;

/**
 * The Facebook service slot; this build has no Facebook SDK, so it only takes part in the
 * lifecycle.
 */
public class FacebookHandler extends PXService
{
	@Override
	public String getServiceName() { return "Facebook"; }
}
