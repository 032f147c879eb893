/*
 * Checks the image helpers by round-tripping a base64 PNG through a file on disk, and checks how
 * the error helper maps codes to messages.
 */
package com.obbenix.base.tool;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // real image decoding
public class ToolsTest {
    // a 1x1 PNG
    public static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void imageBase64ToFileAndBack() throws Exception {
        String path = new File(dir.getRoot(), "a.png").getPath();
        // Decoding to a file and encoding it back must yield the same base64 text; imageToBase64
        // is compared only after removing the line breaks it may insert.
        assertTrue(ImageUtils.generateImage(PNG, path));
        assertTrue(ImageUtils.isImageFile(path));
        assertEquals(PNG, ImageUtils.getImageStr(path));
        assertEquals(PNG, ImageUtils.imageToBase64(path).replace("\n", ""));

        File txt = dir.newFile("a.txt");
        Files.write(txt.toPath(), "hello".getBytes());
        // A file of plain text is not recognised as an image.
        assertFalse(ImageUtils.isImageFile(txt.getPath()));
    }

    @Test
    public void errorCheck() {
        // A known code maps to its user message, while the RIGHT and CONNECT_EXCEPTION constants
        // come back as bare code strings.
        assertEquals("用户名或密码错误", ErrorUtils.check("19208"));
        assertEquals("0", ErrorUtils.check(ErrorUtils.RIGHT));
        assertEquals("20002", ErrorUtils.check(ErrorUtils.CONNECT_EXCEPTION));
    }
}
