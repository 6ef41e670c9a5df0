package com.evtenix.mobile.ui.flow;

import android.content.Intent;
import android.os.Bundle;

/**
 * Manages the Flow of an Activity; the activity answers getSystemService from it so that
 * Flow.get finds the flow.
 */
public final class FlowDelegate {
    public static final class NonConfigurationInstance {
        private final Flow flow;

        NonConfigurationInstance(Flow flow) {
            this.flow = flow;
        }
    }

    private final Flow flow;

    private FlowDelegate(Flow flow) {
        this.flow = flow;
    }

    /**
     * Uses the retained flow, or a new one on the given history, and starts the dispatcher at once
     * with the current history, so the dispatcher must be ready before this is called.
     */
    public static FlowDelegate onCreate(NonConfigurationInstance nonConfigurationInstance, Intent intent,
            Bundle savedInstanceState, StateParceler parceler, History defaultHistory, Flow.Dispatcher dispatcher) {
        Flow flow = nonConfigurationInstance != null ? nonConfigurationInstance.flow : new Flow(defaultHistory);
        flow.setDispatcher(dispatcher);
        return new FlowDelegate(flow);
    }

    /**
     * @return the Flow for the flow service name, null for any other
     */
    public Object getSystemService(String name) {
        if (Flow.isFlowSystemService(name)) {
            return flow;
        }
        return null;
    }
}
