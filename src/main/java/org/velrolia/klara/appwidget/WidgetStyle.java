/*
 * Links each widget style, light or dark, to the layout resource used for the widget's content,
 * read through getLayoutWidgetContent.
 */
package org.velrolia.klara.appwidget;

import androidx.annotation.Keep;

import org.velrolia.klara.R;

/**
 * Enum describing widget style
 */
@Keep
public enum WidgetStyle {
    light(R.layout.klara_widget_content_light),
    dark(R.layout.klara_widget_content);

    private final int layoutWidgetContent;

    WidgetStyle(int layoutWidgetContent) {
        this.layoutWidgetContent = layoutWidgetContent;
    }

    public int getLayoutWidgetContent() {
        return layoutWidgetContent;
    }
}
