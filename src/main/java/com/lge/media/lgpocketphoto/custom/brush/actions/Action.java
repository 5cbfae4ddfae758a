package com.lge.media.lgpocketphoto.custom.brush.actions;

import android.graphics.Path;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;

/**
 * A recorded drawing step that can be replayed onto a Path or written out as text.
 */
public interface Action extends Serializable {

    /**
     * Perform the target action
     * @param path the path to which the action should be applied
     */
    void perform(Path path);

    /**
     * Write Action data to text form
     * @param writer output stream
     * @throws IOException exception of writing
     */
    void perform(Writer writer) throws IOException;
}
