package com.obbenix.base.common;

/**
 * Events that Constant posts on EventBus.
 */
public class ConstantEvent {
    public static class BuildURLEvnet {
        public final String hostUrl;

        public BuildURLEvnet(String hostUrl) {
            this.hostUrl = hostUrl;
        }
    }
}
