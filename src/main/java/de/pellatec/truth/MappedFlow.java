package de.pellatec.truth;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class MappedFlow implements Flow {

    public final TransformFlow source;
    public final LocationRequester predicate;


    public MappedFlow(TransformFlow source, LocationRequester predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        // Each collection gets its own MappedFlowCollector, so concurrent collectors share no
        // state beyond the predicate.
        MappedFlowCollector mapper = new MappedFlowCollector(collector, predicate);
        Object result = this.source.collect(mapper, continuation);
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }
}
