package de.pellatec.truth;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Wraps a source flow and passes each value through a LocationFlowMapper. The mapper's mode is 0,
 * 1 or, for any other value, 2.
 */
public final class TransformFlow implements Flow {

    public final Flow source;
    public final int mode;

    public TransformFlow(Flow source, int mode) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        switch (mode) {
            case 0:
                LocationFlowMapper mapper = new LocationFlowMapper(collector, 0);
                Object result = this.source.collect(mapper, continuation);
                // Completes with Unit unless the source suspended; then the suspension marker is
                // passed back to the coroutine machinery.
                return result != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : result;
            case 1:
                LocationFlowMapper mapper1 = new LocationFlowMapper(collector, 1);
                Object result1 = this.source.collect(mapper1, continuation);
                return result1 != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : result1;
            default:
                LocationFlowMapper mapper2 = new LocationFlowMapper(collector, 2);
                Object result2 = this.source.collect(mapper2, continuation);
                return result2 != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : result2;
        }
    }
}
