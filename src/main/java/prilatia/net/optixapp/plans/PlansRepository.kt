/*
 * Stateless repository with no members; the injector keeps one shared instance.
 */
package prilatia.net.optixapp.plans

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PlansRepository @Inject constructor()
