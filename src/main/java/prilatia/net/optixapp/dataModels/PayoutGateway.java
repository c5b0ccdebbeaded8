package prilatia.net.optixapp.dataModels;

import java.io.Serializable;

/** The venue's payout methods, of which only the count matters to the app. */
public class PayoutGateway implements Serializable {
    private final int methodCount;

    public PayoutGateway(int methodCount) {
        this.methodCount = methodCount;
    }

    public boolean payoutMethodAvailable() {
        return methodCount > 0;
    }
}
