// Stand-in for Velocity: when a subscriber is called, among the subscribers of one event.
package com.velocitypowered.api.event;

public enum PostOrder {
    NORMAL, LAST
}
