// Stand-in for the plugin engine's binary XML parser (the vendor's plugin loader is not rebuilt):
// reads a compiled AndroidManifest.xml from an APK entry with the framework's own binary XML block
// (android.content.res.XmlBlock, reached by reflection) and hands its parser's calls on.
package xml;

import android.content.res.XmlResourceParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.xmlpull.v1.XmlPullParserException;

public class BinaryXmlParser implements XmlResourceParser {

    private Object block;

    private XmlResourceParser delegate;

    private XmlResourceParser parser() {
        if (delegate == null) {
            throw new IllegalStateException("setInput was not called");
        }
        return delegate;
    }

    public void setInput(InputStream inputStream) throws XmlPullParserException {
        setInput(inputStream, null);
    }

    @Override
    public void setInput(InputStream inputStream, String encoding) throws XmlPullParserException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = inputStream.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            Class<?> blockClass = Class.forName("android.content.res.XmlBlock");
            Constructor<?> constructor = blockClass.getDeclaredConstructor(byte[].class);
            constructor.setAccessible(true);
            block = constructor.newInstance((Object) bytes.toByteArray());
            Method newParser = blockClass.getDeclaredMethod("newParser");
            newParser.setAccessible(true);
            delegate = (XmlResourceParser) newParser.invoke(block);
        } catch (Exception e) {
            throw new XmlPullParserException("can not read binary xml: " + e);
        }
    }

    @Override
    public void setInput(Reader reader) throws XmlPullParserException {
        throw new XmlPullParserException("binary xml needs an InputStream");
    }

    @Override
    public void close() {
        if (delegate != null) {
            delegate.close();
            delegate = null;
        }
        if (block != null) {
            try {
                Method close = block.getClass().getDeclaredMethod("close");
                close.setAccessible(true);
                close.invoke(block);
            } catch (Exception ignored) {
            }
            block = null;
        }
    }

    @Override
    public void setFeature(String a0, boolean a1) throws XmlPullParserException {
        parser().setFeature(a0, a1);
    }

    @Override
    public boolean getFeature(String a0) {
        return parser().getFeature(a0);
    }

    @Override
    public void setProperty(String a0, Object a1) throws XmlPullParserException {
        parser().setProperty(a0, a1);
    }

    @Override
    public Object getProperty(String a0) {
        return parser().getProperty(a0);
    }

    @Override
    public String getInputEncoding() {
        return parser().getInputEncoding();
    }

    @Override
    public void defineEntityReplacementText(String a0, String a1) throws XmlPullParserException {
        parser().defineEntityReplacementText(a0, a1);
    }

    @Override
    public int getNamespaceCount(int a0) throws XmlPullParserException {
        return parser().getNamespaceCount(a0);
    }

    @Override
    public String getNamespacePrefix(int a0) throws XmlPullParserException {
        return parser().getNamespacePrefix(a0);
    }

    @Override
    public String getNamespaceUri(int a0) throws XmlPullParserException {
        return parser().getNamespaceUri(a0);
    }

    @Override
    public String getNamespace(String a0) {
        return parser().getNamespace(a0);
    }

    @Override
    public int getDepth() {
        return parser().getDepth();
    }

    @Override
    public String getPositionDescription() {
        return parser().getPositionDescription();
    }

    @Override
    public int getLineNumber() {
        return parser().getLineNumber();
    }

    @Override
    public int getColumnNumber() {
        return parser().getColumnNumber();
    }

    @Override
    public boolean isWhitespace() throws XmlPullParserException {
        return parser().isWhitespace();
    }

    @Override
    public String getText() {
        return parser().getText();
    }

    @Override
    public char[] getTextCharacters(int[] a0) {
        return parser().getTextCharacters(a0);
    }

    @Override
    public String getNamespace() {
        return parser().getNamespace();
    }

    @Override
    public String getName() {
        return parser().getName();
    }

    @Override
    public String getPrefix() {
        return parser().getPrefix();
    }

    @Override
    public boolean isEmptyElementTag() throws XmlPullParserException {
        return parser().isEmptyElementTag();
    }

    @Override
    public int getAttributeCount() {
        return parser().getAttributeCount();
    }

    @Override
    public String getAttributeNamespace(int a0) {
        return parser().getAttributeNamespace(a0);
    }

    @Override
    public String getAttributeName(int a0) {
        return parser().getAttributeName(a0);
    }

    @Override
    public String getAttributePrefix(int a0) {
        return parser().getAttributePrefix(a0);
    }

    @Override
    public String getAttributeType(int a0) {
        return parser().getAttributeType(a0);
    }

    @Override
    public boolean isAttributeDefault(int a0) {
        return parser().isAttributeDefault(a0);
    }

    @Override
    public String getAttributeValue(int a0) {
        return parser().getAttributeValue(a0);
    }

    @Override
    public String getAttributeValue(String a0, String a1) {
        return parser().getAttributeValue(a0, a1);
    }

    @Override
    public int getEventType() throws XmlPullParserException {
        return parser().getEventType();
    }

    @Override
    public int next() throws XmlPullParserException, IOException {
        return parser().next();
    }

    @Override
    public int nextToken() throws XmlPullParserException, IOException {
        return parser().nextToken();
    }

    @Override
    public void require(int a0, String a1, String a2) throws XmlPullParserException, IOException {
        parser().require(a0, a1, a2);
    }

    @Override
    public String nextText() throws XmlPullParserException, IOException {
        return parser().nextText();
    }

    @Override
    public int nextTag() throws XmlPullParserException, IOException {
        return parser().nextTag();
    }

    @Override
    public int getAttributeNameResource(int a0) {
        return parser().getAttributeNameResource(a0);
    }

    @Override
    public int getAttributeListValue(String a0, String a1, String[] a2, int a3) {
        return parser().getAttributeListValue(a0, a1, a2, a3);
    }

    @Override
    public boolean getAttributeBooleanValue(String a0, String a1, boolean a2) {
        return parser().getAttributeBooleanValue(a0, a1, a2);
    }

    @Override
    public int getAttributeResourceValue(String a0, String a1, int a2) {
        return parser().getAttributeResourceValue(a0, a1, a2);
    }

    @Override
    public int getAttributeIntValue(String a0, String a1, int a2) {
        return parser().getAttributeIntValue(a0, a1, a2);
    }

    @Override
    public int getAttributeUnsignedIntValue(String a0, String a1, int a2) {
        return parser().getAttributeUnsignedIntValue(a0, a1, a2);
    }

    @Override
    public float getAttributeFloatValue(String a0, String a1, float a2) {
        return parser().getAttributeFloatValue(a0, a1, a2);
    }

    @Override
    public int getAttributeListValue(int a0, String[] a1, int a2) {
        return parser().getAttributeListValue(a0, a1, a2);
    }

    @Override
    public boolean getAttributeBooleanValue(int a0, boolean a1) {
        return parser().getAttributeBooleanValue(a0, a1);
    }

    @Override
    public int getAttributeResourceValue(int a0, int a1) {
        return parser().getAttributeResourceValue(a0, a1);
    }

    @Override
    public int getAttributeIntValue(int a0, int a1) {
        return parser().getAttributeIntValue(a0, a1);
    }

    @Override
    public int getAttributeUnsignedIntValue(int a0, int a1) {
        return parser().getAttributeUnsignedIntValue(a0, a1);
    }

    @Override
    public float getAttributeFloatValue(int a0, float a1) {
        return parser().getAttributeFloatValue(a0, a1);
    }

    @Override
    public String getIdAttribute() {
        return parser().getIdAttribute();
    }

    @Override
    public String getClassAttribute() {
        return parser().getClassAttribute();
    }

    @Override
    public int getIdAttributeResourceValue(int a0) {
        return parser().getIdAttributeResourceValue(a0);
    }

    @Override
    public int getStyleAttribute() {
        return parser().getStyleAttribute();
    }
}
