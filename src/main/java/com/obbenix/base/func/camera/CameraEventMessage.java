/*
 * Immutable photo result, set once in the constructor: whether it succeeded, and the PostDto that
 * goes with it.
 */
package com.obbenix.base.func.camera;

import com.obbenix.base.pub.PostDto;

/**
 * OpenCameraActivity 通过 EventBus 发出的拍照结果
 */
public class CameraEventMessage {
    private final boolean ok;
    private final PostDto postDto;

    public CameraEventMessage(boolean ok, PostDto postDto) {
        this.ok = ok;
        this.postDto = postDto;
    }

    public boolean isOk() {
        return ok;
    }

    public PostDto getPostDto() {
        return postDto;
    }
}
