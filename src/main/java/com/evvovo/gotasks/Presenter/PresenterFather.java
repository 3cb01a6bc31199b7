/*
 * Base class that gives each presenter a weak-reference slot for its view.
 */
package com.evvovo.gotasks.Presenter;

import java.lang.ref.WeakReference;

public class PresenterFather<V> {
    protected WeakReference<V> mViewReference;
}
