// Stand-in for Meiqia's UILImageLoader (not served by Maven Central): the image loader handed to
// MQConfig.init; the stand-in chat SDK shows no images, so it holds nothing.
package com.meiqia.meiqiasdk.uilimageloader;

public class UILImageLoader {

    public UILImageLoader() {
    }
}
