/*
 * Empty abstract supertype that MImageData and MWebData extend; it declares no members.
 */
package com.obnetra.open.sdk.media;

public abstract class BaseMMData {
}
