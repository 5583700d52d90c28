// Stand-in for the xUtils 2 library, written from the app's calls.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Binds the annotated fields and methods of a handler (and of its superclasses up to the framework
 * classes) to the views found under a root view. An id that is not found leaves the field as it was.
 */
public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(Object handler, View root) {
        for (Class<?> c = handler.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = root.findViewById(inject.value());
                if (view != null && field.getType().isInstance(view)) {
                    try {
                        field.setAccessible(true);
                        field.set(handler, view);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            for (Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick != null) {
                    bindClick(handler, method, root, onClick.value());
                }
                OnCompoundButtonCheckedChange onChecked = method.getAnnotation(OnCompoundButtonCheckedChange.class);
                if (onChecked != null) {
                    bindChecked(handler, method, root, onChecked.value());
                }
            }
        }
    }

    private static boolean isFramework(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }

    private static void bindClick(final Object handler, final Method method, View root, int[] ids) {
        method.setAccessible(true);
        for (int id : ids) {
            View view = root.findViewById(id);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Methods with no parameters are accepted here as well, whereas xUtils
                        // binds @OnClick through a proxy of the listener interface that passes the
                        // clicked View, so its handler methods take that View.
                        if (method.getParameterTypes().length == 0) {
                            invoke(handler, method);
                        } else {
                            invoke(handler, method, v);
                        }
                    }
                });
            }
        }
    }

    private static void bindChecked(final Object handler, final Method method, View root, int[] ids) {
        method.setAccessible(true);
        for (int id : ids) {
            View view = root.findViewById(id);
            if (view instanceof CompoundButton) {
                ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        invoke(handler, method, buttonView, isChecked);
                    }
                });
            }
        }
    }

    private static void invoke(Object handler, Method method, Object... args) {
        try {
            method.invoke(handler, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }
}
