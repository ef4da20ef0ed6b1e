/*
 * Colors UI elements from the current theme. A theme attribute is resolved to a color, which tints
 * a drawable through a MULTIPLY color filter. colorizeToolbarIcons applies this to the navigation
 * icon, each menu item and, recursively, every submenu level. Two helpers rewrite a color's alpha.
 */
package org.velrolia.klara.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import androidx.appcompat.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.SubMenu;

import org.velrolia.klara.R;

public class StyleUtil {
    /**
     * Resolves references to the final value; value.data holds the packed color when the attribute
     * resolves to a color.
     */
    public static int getThemeColor(Context context, int attrColorId) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attrColorId, value, true);
        return value.data;
    }

    /**
     * Replaces the alpha with an absolute fraction, truncated toward zero; 0.5 gives 127.
     */
    public static int addColorTransparency(int color, float alpha) {
        int newAlpha = (int) (alpha * 255);
        return Color.argb(newAlpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Scales the existing alpha instead of replacing it; alpha 200 with factor 0.5 gives 100.
     */
    public static int addColorTransparencyRelative(int color, float factor) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int alpha = (int) (Color.alpha(color) * factor);
        return Color.argb(alpha, r, g, b);
    }

    /**
     * Sets the filter on the given drawable itself and returns that same object.
     */
    public static Drawable getThemeDrawable(Context context, Drawable icon, int attrColorId) {
        icon.setColorFilter(getThemeColor(context, attrColorId), PorterDuff.Mode.MULTIPLY);
        return icon;
    }

    public static Drawable getThemeDrawable(Context context, int iconResId, int attrColorId) {
        return getThemeDrawable(context, context.getResources().getDrawable(iconResId), attrColorId);
    }

    public static void colorizeToolbarIcons(Toolbar toolbar) {
        if (toolbar.getNavigationIcon() != null) {
            toolbar.setNavigationIcon(
                    StyleUtil.getThemeDrawable(toolbar.getContext(), toolbar.getNavigationIcon(),
                            R.attr.app_color_toolbar_elements));
        }
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            MenuItem item = toolbar.getMenu().getItem(i);
            item.setIcon(StyleUtil.getThemeDrawable(toolbar.getContext(), item.getIcon(),
                    R.attr.app_color_toolbar_elements));
            updateSubmenuColor(toolbar.getContext(), item);
        }
    }

    /**
     * Recurses into nested submenus, and submenu icons use their own theme attribute.
     */
    private static void updateSubmenuColor(Context context, MenuItem menuItem) {
        if (menuItem.hasSubMenu()) {
            SubMenu submenu = menuItem.getSubMenu();
            for (int i = 0; i < submenu.size(); i++) {
                MenuItem subItem = submenu.getItem(i);
                subItem.setIcon(StyleUtil.getThemeDrawable(context, subItem.getIcon(),
                        R.attr.app_color_submenu_icons));
                updateSubmenuColor(context, subItem);
            }
        }
    }

}
