/*
 * Empty interface; SectionView.setUpdateListener accepts one and ignores it.
 */
package org.velrolia.klara.sectionviews;

public interface UpdateListener {
}
