package com.lanlerel.Interfaces;

import com.lanlerel.px.PXInterface;

/**
 * The Flurry analytics slot; this build has no Flurry SDK, so it keeps its key and only takes
 * part in the lifecycle.
 */
public class FlurryInterface extends PXInterface
{
	protected String m_ApiKey;

	public FlurryInterface(String apiKey)
	{
		m_ApiKey = apiKey;
	}

	@Override
	public String getTypeName() { return "Flurry"; }
}
