// Stand-in for the Facebook SDK sample's base request listener; onComplete stays abstract.
package com.facebook.android;

public abstract class BaseRequestListener implements RequestListener {
}
