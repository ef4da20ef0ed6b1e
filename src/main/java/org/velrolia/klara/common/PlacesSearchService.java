/*
 * Serves place lookups and edits while letting only one caller use the database at a time. Each
 * public method wraps one or more PlacesDao calls in a DaoCommand and passes it to runDaoCommand.
 * runDaoCommand opens a fresh DAO, runs the command under the class-wide lock and closes the DAO.
 * searchNearestPlace widens a square box around a clamped location until the DAO finds places,
 * then picks the closest. savePlace checks and fills in a new place before it is inserted.
 */
package org.velrolia.klara.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.velrolia.lib.MLog;
import org.velrolia.lib.MLogger;
import org.velrolia.lib.UDPLogger;

public class PlacesSearchService {
    private static final MLogger logger = MLog.getInstance(PlacesSearchService.class);
    /**
     * When set, the nearest-place result takes its areaName from this map, keyed by areaCode.
     */
    static private Map<String, String> areaMap;
    /**
     * Static, so DAO work is serialized across all instances, not just within one.
     */
    static Object lock = new Object();
    //lock used while Areas are loading
    static Object areasLoadingLock = new Object();

    /**
     * Fixed bounds; searchNearestPlace clamps every location into this box before it searches.
     */
    GeoPoint southWest = new GeoPoint(48.40, 11.98);
    GeoPoint northEast = new GeoPoint(51.05, 19.78);

    Context context;
    AppState appState;

    public PlacesSearchService(AppState appState, Context context) {
        this.appState = appState;
        this.context = context;
    }

    /**
     * Returns null while appState reports that the database is being prepared. Otherwise each
     * coordinate is clamped on its own, so (52.0, 14.0) becomes (51.05, 14.0). It then tries
     * squares of half-width 0.05, 0.10 and so on degrees, with one locked DAO call per try, until
     * a square holds a place.
     */
    public PlaceTO searchNearestPlace(GeoPoint location) {
        if (appState.databasePrepairing) {
            return null; //disable while db is preparing
        }
        double lat = location.getLat(), lng = location.getLon();

        if (lat < southWest.getLat()) lat = southWest.getLat();
        else if (lat > northEast.getLat()) lat = northEast.getLat();

        if (lng < southWest.getLon()) lng = southWest.getLon();
        else if (lng > northEast.getLon()) lng = northEast.getLon();

        final GeoPoint nLoc = new GeoPoint(lat, lng);
        double rad = 0d;
        List<PlaceTO> list;
        do {
            rad += 0.05;
            final GeoPoint fsw = new GeoPoint(nLoc.getLat() - rad, nLoc.getLon() - rad);
            final GeoPoint fne = new GeoPoint(nLoc.getLat() + rad, nLoc.getLon() + rad);

            list = runDaoCommand(new DaoCommand<List<PlaceTO>>() {
                @Override
                public List<PlaceTO> run(PlacesDao dao) {
                    return dao.getPlacesInArea(fsw, fne);
                }
            });

            //until we found something
        } while (list.isEmpty());
        // Ranks places by squared distance and takes the closest. Because Collections.sort is
        // stable, ties keep the name order from the query.
        List<SearchPlace> tmpList = new ArrayList<>();
        for (PlaceTO to : list) tmpList.add(new SearchPlace(to, nLoc));
        Collections.sort(tmpList); //sort by distance
        PlaceTO place = tmpList.get(0).place;
        if (areaMap != null) place.areaName = areaMap.get(place.areaCode);
        return place;
    }

    public PlaceTO getPlaceById(final long id) {
        PlaceTO place = runDaoCommand(new DaoCommand<PlaceTO>() {
            @Override
            public PlaceTO run(PlacesDao dao) {
                return dao.getPlaceById(id);
            }
        });
        return place;
    }

    /**
     * Stores only new places (id 0). The type defaults to SAVED before the completeness check, and
     * a missing searchName is derived from name. A DAO failure is reported to UDPLogger instead of
     * being thrown.
     */
    public void savePlace(final PlaceTO place) {
        if (place.id != 0L) {
            logger.debugWithStackTrace("Attempt to save place with existing ID!");
            return;
        }
        if (place.placeType == null) {
            place.placeType = PlaceTO.PlaceType.SAVED;
        }
        if (!place.isComplete()) {
            logger.debugWithStackTrace("Attempt to save incomplete place!");
            UDPLogger.log("PLACESAVE:INCOMPLETE", new Exception());
            return;
        }

        if (place.searchName == null) place.searchName = StringNormalizer.normalize(place.name);
        try {
            runDaoCommand(new DaoCommand<Object>() {
                @Override
                public Object run(PlacesDao dao) {
                    dao.savePlace(place);
                    return null;
                }
            });
        } catch (Exception e) {
            UDPLogger.log("PLERR:SAVE", e);
        }
    }

    public void incPlaceUsedCount(final long placeId) {
        runDaoCommand(new DaoCommand<Object>() {
            @Override
            public Object run(PlacesDao dao) {
                dao.logPlaceUsed(placeId);
                return null;
            }
        });
    }

    public void updatePlace(final PlaceTO place) {
        try {
            runDaoCommand(new DaoCommand<Object>() {
                @Override
                public Object run(PlacesDao dao) {
                    dao.updatePlace(place);
                    return null;
                }
            });
        } catch (Exception e) {
            UDPLogger.log("PLERR:UPDATE", e);
        }
    }

    public List<PlaceTO> searchPlaces(final String name) {
        List<PlaceTO> list = runDaoCommand(new DaoCommand<List<PlaceTO>>() {
            @Override
            public List<PlaceTO> run(PlacesDao dao) {
                return dao.searchPlaces(name);
            }
        });
        return list;
    }

    public List<PlaceTO> getMyPlaces() {
        List<PlaceTO> list = runDaoCommand(new DaoCommand<List<PlaceTO>>() {
            @Override
            public List<PlaceTO> run(PlacesDao dao) {
                return dao.getMyPlaces();
            }
        });
        return list;
    }

    public List<PlaceTO> getMostPopularPlaces() {
        List<PlaceTO> list = runDaoCommand(new DaoCommand<List<PlaceTO>>() {
            @Override
            public List<PlaceTO> run(PlacesDao dao) {
                return dao.getMostPopularPlaces();
            }
        });
        return list;
    }

    /**
     * The DAO is built outside the lock, but open, run and close all happen while the lock is
     * held. finally closes the helper even when the command throws, and the exception still
     * propagates. Of the callers, only savePlace and updatePlace catch it.
     */
    private <T> T runDaoCommand(DaoCommand<T> command) {
        PlacesDao dao = new PlacesDao(context);
        synchronized (lock) {
            dao.open();
            try {
                return command.run(dao);
            } finally {
                dao.close();
            }
        }
    }


    /**
     * In a single locked call, all MYPLACE rows become SAVED, then the given places are
     * re-promoted with orders 0, 1, 2... in list order and marked MYPLACE in memory. Example: [A,
     * B] gives A=0 and B=1, and any former MyPlace not in the list stays SAVED.
     */
    public void updateMyPlacesOrder(final List<PlaceTO> myFavorites) {
        runDaoCommand(new DaoCommand<Object>() {
            @Override
            public Object run(PlacesDao dao) {
                dao.resetPlacesState();
                int orderIdx = 0;
                for (PlaceTO place : myFavorites) {
                    dao.updateMyPlaceOrder(place.id, orderIdx++);
                    place.placeType = PlaceTO.PlaceType.MYPLACE;
                }
                return null;
            }
        });
    }

    /**
     * Writes only the type. It does nothing for a null place, a place never saved (id <= 0) or a
     * null type.
     */
    public void changePlaceType(final PlaceTO place) {
        if (place == null || place.id <= 0 || place.placeType == null) return;
        runDaoCommand(new DaoCommand<Object>() {
            @Override
            public Object run(PlacesDao dao) {
                dao.updatePlaceType(place.id, place.placeType);
                return null;
            }
        });
    }

    /**
     * Sets the flag on the object as well as in its row, so callers holding the object see the
     * deletion.
     */
    public void deletePlace(final PlaceTO place) {
        if (place == null || place.id <= 0) return;
        place.delFlag = true;
        runDaoCommand(new DaoCommand<Object>() {
            @Override
            public Object run(PlacesDao dao) {
                dao.updateDelFlag(place.id, place.delFlag);
                return null;
            }
        });
    }


    interface DaoCommand<T> {
        T run(PlacesDao dao);
    }

    /**
     * Pairs a place with its distance to the search point; place.location must be non-null.
     */
    class SearchPlace implements Comparable<SearchPlace> {
        PlaceTO place;
        double distance;

        /**
         * Example: differences of 0.03 in latitude and 0.04 in longitude give 0.0009 + 0.0016 =
         * 0.0025. No square root is taken, since only the order matters.
         */
        SearchPlace(PlaceTO place, GeoPoint loc) {
            this.place = place;
            //fast approximation, we not need exact distance
            distance = (loc.getLat() - place.location.getLat()) * (loc.getLat() - place.location.getLat()) +
                    (loc.getLon() - place.location.getLon()) * (loc.getLon() - place.location.getLon());
        }

        @Override
        public int compareTo(SearchPlace another) {
            // Ascending, so the nearest place sorts first.
            return Double.compare(this.distance, another.distance);
        }
    }


}//class
