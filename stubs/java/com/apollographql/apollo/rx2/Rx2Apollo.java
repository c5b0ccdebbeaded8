/*
 * Stand-in for Apollo Android 2's apollo-rx2-support (not served here): only Rx2Apollo.from(call),
 * which turns a call into an Observable of its responses that completes when the call does.
 */
package com.apollographql.apollo.rx2;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;

import io.reactivex.Observable;

public final class Rx2Apollo {
    private Rx2Apollo() {
    }

    /** Each subscription runs its own copy of the call; disposing cancels it. */
    public static <T> Observable<Response<T>> from(ApolloCall<T> call) {
        return Observable.create(emitter -> {
            ApolloCall<T> copy = call.toBuilder().build();
            emitter.setCancellable(copy::cancel);
            copy.enqueue(new ApolloCall.Callback<T>() {
                @Override
                public void onResponse(Response<T> response) {
                    if (!emitter.isDisposed()) emitter.onNext(response);
                }

                @Override
                public void onFailure(ApolloException e) {
                    if (!emitter.isDisposed()) emitter.onError(e);
                }

                @Override
                public void onStatusEvent(ApolloCall.StatusEvent event) {
                    if (event == ApolloCall.StatusEvent.COMPLETED && !emitter.isDisposed()) emitter.onComplete();
                }
            });
        });
    }
}
