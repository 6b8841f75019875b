// Stand-in for Amazon GameCircle (not served by any registry): called members only.
package com.amazon.ags.api;

/** A service answer; it is an error while no player is signed in. */
public class RequestResponse {
    private final boolean m_Error;

    public RequestResponse(boolean error) {
        m_Error = error;
    }

    public boolean isError() {
        return m_Error;
    }
}
