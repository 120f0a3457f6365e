/*
 * Callback that receives a fetched PrefetchAccountInfo together with one string.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

interface AccountInfoCallback
{

    public abstract void onAccountInfoFetched(PrefetchAccountInfo prefetchaccountinfo, String s);
}
