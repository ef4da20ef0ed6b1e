/*
 * Lists the app's visual themes. Each theme holds a name string, a style, a preview image and a
 * one-letter code, and the code can be turned back into a theme.
 */
package org.velrolia.klara.common;

import androidx.annotation.Keep;

import org.velrolia.klara.R;

@Keep
public enum Faces {

  SKY(R.string.theme_sky, R.style.GlobTheme_Sky, R.drawable.theme_sky, "S"),
  DARTH(R.string.theme_darth, R.style.GlobTheme_Darth, R.drawable.theme_darth, "D"),
  MINIMAL(R.string.theme_minimal, R.style.GlobTheme_Minimal, R.drawable.theme_minimal, "M"),
  SPRING(R.string.theme_spring, R.style.GlobTheme_Spring, R.drawable.theme_spring, "P");


  private int nameRes;
  private int themeRes;
  private int imgRes;
  private String code;

  Faces(int nameRes, int themeRes, int imgRes, String code) {
    this.nameRes = nameRes;
    this.themeRes = themeRes;
    this.imgRes = imgRes;
    this.code = code;
  }

  /**
   * Scans the constants in declaration order; an unknown or null code returns null.
   */
  public static Faces getByCode(String code) {
    for (Faces f: values()) {
      if (f.getCode().equals(code)) return f;
    }
    return null;
  }

  public String getCode() {
    return code;
  }

  public int getImgRes() {
    return imgRes;
  }

  public int getNameRes() {
    return nameRes;
  }

  public int getThemeRes() {
    return themeRes;
  }
}
