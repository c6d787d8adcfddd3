// Stand-in for KJFrame's KJActivity (not served by Maven Central): a FragmentActivity base that keeps
// itself on KJActivityStack, builds its screen through setRootView(), binds @BindView fields and then
// runs initData() and initWidget(); it also opens other screens through show/skipActivity.
package org.kymjs.kjframe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJActivityStack;

import java.lang.reflect.Field;

public abstract class KJActivity extends FragmentActivity implements View.OnClickListener {

    public Activity aty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        aty = this;
        KJActivityStack.create().addActivity(this);
        super.onCreate(savedInstanceState);
        setRootView();
        bindViews();
        initData();
        initWidget();
    }

    /** Sets the content of the screen; subclasses call setContentView here. */
    public abstract void setRootView();

    public void initData() {
    }

    public void initWidget() {
    }

    @Override
    public void onClick(View v) {
    }

    // Fills each @BindView field of this class and its superclasses with the view of that id;
    // click=true makes this activity the view's click listener. A missing view or a view of
    // another type leaves the field as it is.
    private void bindViews() {
        if (getWindow() == null || getWindow().peekDecorView() == null) {
            return; // no content was set, there is nothing to bind
        }
        for (Class<?> c = getClass(); c != null && c != KJActivity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                BindView bind = field.getAnnotation(BindView.class);
                if (bind == null) {
                    continue;
                }
                try {
                    View view = findViewById(bind.id());
                    if (view == null) {
                        continue;
                    }
                    if (bind.click()) {
                        view.setOnClickListener(this);
                    }
                    if (field.getType().isInstance(view)) {
                        field.setAccessible(true);
                        field.set(this, view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void showActivity(Activity aty, Class<?> cls) {
        aty.startActivity(new Intent(aty, cls));
    }

    public void showActivity(Activity aty, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(aty, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        aty.startActivity(intent);
    }

    public void showActivity(Activity aty, Intent intent) {
        aty.startActivity(intent);
    }

    public void skipActivity(Activity aty, Class<?> cls) {
        showActivity(aty, cls);
        aty.finish();
    }

    public void skipActivity(Activity aty, Class<?> cls, Bundle extras) {
        showActivity(aty, cls, extras);
        aty.finish();
    }

    @Override
    protected void onDestroy() {
        KJActivityStack.create().finishActivity(this);
        super.onDestroy();
    }
}
