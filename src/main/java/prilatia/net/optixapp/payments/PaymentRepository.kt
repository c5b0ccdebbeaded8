/*
 * Stateless repository with no members; the injector provides one shared instance.
 */
package prilatia.net.optixapp.payments

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PaymentRepository @Inject constructor()
