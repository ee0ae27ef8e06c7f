/*
 * Thin Dialog subclass whose constructors forward the context, and optionally a theme, unchanged
 * to Dialog.
 */
package com.mirorix.flygame;

import android.app.Dialog;
import android.content.Context;

/**
 * 对话框基类
 */
public class TransientDialog extends Dialog
{

    protected TransientDialog(Context context)
    {
        super(context);
    }

    public TransientDialog(Context context, int theme)
    {
        super(context, theme);
    }

}
