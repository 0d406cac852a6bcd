/*
 * Holds a RemoteConfig and an enabled flag that cannot change after construction; the private
 * constructor means instances come only from Builder.build.
 */
package com.vallavan.lib.leto.config;

import com.vallavan.lib.leto.remote.RemoteConfig;

public class AppOptions {

    private RemoteConfig remoteConfig;

    private boolean enabled;

    private AppOptions(Builder builder){
        this.remoteConfig = builder.remoteConfig;
        this.enabled = builder.enabled;

    }

    public RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Unset values stay null and false; build copies the current values, so one builder can
     * produce several AppOptions.
     */
    public static class Builder{

        private RemoteConfig remoteConfig;

        private boolean enabled;
        public Builder(){

        }
        public Builder setRemoteConfig(RemoteConfig remoteConfig) {
            this.remoteConfig = remoteConfig;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public AppOptions build(){
            return new AppOptions(this);
        }

    }

}
