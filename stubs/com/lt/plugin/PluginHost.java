// Stand-in for the host's plug-in SDK (not served anywhere): only the members the plug-ins call.
package com.lt.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lt.plugin.drawable.PluginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The host activity that serves every plug-in: a FrameLayout holding the page, the permission
 * requests of its base classes, lifecycle listeners and one activity result callback.
 */
public class PluginHost extends PluginActivity {

    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    public interface ActivityResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private final List<Lifecycle> lifecycles = new ArrayList<>();
    private ActivityResultCallback activityResultCallback;
    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        // the page; in the real host a web view
        container.addView(new View(this), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(container);
    }

    public ViewGroup getContainer() {
        return container;
    }

    public void requestPermissions(final PermissionCallback callback, int rationaleRes, String... permissions) {
        requestPermission((granted, atOnce) -> callback.onResult(granted), permissions);
    }

    public void checkPermissions(final PairCallback<Boolean, Boolean> callback, String[] permissions) {
        requestPermission(callback::callback, permissions);
    }

    public void addLifecycle(Lifecycle lifecycle) {
        if (!lifecycles.contains(lifecycle)) {
            lifecycles.add(lifecycle);
        }
    }

    public void removeLifecycle(Lifecycle lifecycle) {
        lifecycles.remove(lifecycle);
    }

    public void setActivityResultCallback(ActivityResultCallback callback) {
        activityResultCallback = callback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activityResultCallback != null) {
            activityResultCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    // a copy is walked, since a listener may remove itself while it is called
    private void notifyLifecycles(Consumer<Lifecycle> event) {
        new ArrayList<>(lifecycles).forEach(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        notifyLifecycles(lifecycle -> lifecycle.onStart(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        notifyLifecycles(lifecycle -> lifecycle.onResume(this));
    }

    @Override
    protected void onPause() {
        notifyLifecycles(lifecycle -> lifecycle.onPause(this));
        super.onPause();
    }

    @Override
    protected void onStop() {
        notifyLifecycles(lifecycle -> lifecycle.onStop(this));
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        notifyLifecycles(lifecycle -> lifecycle.onDestroy(this));
        super.onDestroy();
    }
}
