/*
 * Maps each parameter name to an AppState.MainView. defaultOne maps to null, so getMainView can
 * return null. @Keep keeps the constant names through code shrinking.
 */
package org.velrolia.klara.common;

import androidx.annotation.Keep;

@Keep
public enum MainViewTypeParam {
    defaultOne(null),
    detail(AppState.MainView.detail),
    longTerm(AppState.MainView.longTerm),
    longTermChart(AppState.MainView.longTermChart),
    myplaces(AppState.MainView.myplaces);

    private final AppState.MainView mainView;

    MainViewTypeParam(AppState.MainView mainView) {
        this.mainView = mainView;
    }

    public AppState.MainView getMainView() {
        return mainView;
    }
}
