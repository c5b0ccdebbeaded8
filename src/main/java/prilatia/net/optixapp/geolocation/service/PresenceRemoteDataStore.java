/*
 * The presence server contract: report sends one Measurements and emits whether it was accepted,
 * and presence emits Presence values.
 */
package prilatia.net.optixapp.geolocation.service;

import io.reactivex.Observable;
import io.reactivex.Single;

import prilatia.net.optixapp.geolocation.model.Measurements;
import prilatia.net.optixapp.geolocation.model.Presence;

public interface PresenceRemoteDataStore {
    Single<Boolean> report(Measurements measurements);

    Observable<Presence> presence();
}
