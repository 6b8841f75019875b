/*
 * Base for a service named "GoogleUserAuthToken"; subclasses implement fetching a token by
 * callback id and clearing one for an account.
 */
package com.lanlerel.Interfaces;

import com.lanlerel.px.PXService;

abstract public class GoogleUserAuthTokenInterface extends PXService {
    public String	getServiceName()
    {
        return  "GoogleUserAuthToken";
    }

    public abstract void  getToken(int pCallbackID);
    public abstract boolean clearToken(String iUserAccount);




}
