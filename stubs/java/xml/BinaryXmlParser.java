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
    public void setFeature(String name, boolean state) throws XmlPullParserException {
        parser().setFeature(name, state);
    }

    @Override
    public boolean getFeature(String name) {
        return parser().getFeature(name);
    }

    @Override
    public void setProperty(String name, Object value) throws XmlPullParserException {
        parser().setProperty(name, value);
    }

    @Override
    public Object getProperty(String name) {
        return parser().getProperty(name);
    }

    @Override
    public String getInputEncoding() {
        return parser().getInputEncoding();
    }

    @Override
    public void defineEntityReplacementText(String entityName, String replacementText) throws XmlPullParserException {
        parser().defineEntityReplacementText(entityName, replacementText);
    }

    @Override
    public int getNamespaceCount(int depth) throws XmlPullParserException {
        return parser().getNamespaceCount(depth);
    }

    @Override
    public String getNamespacePrefix(int pos) throws XmlPullParserException {
        return parser().getNamespacePrefix(pos);
    }

    @Override
    public String getNamespaceUri(int pos) throws XmlPullParserException {
        return parser().getNamespaceUri(pos);
    }

    @Override
    public String getNamespace(String prefix) {
        return parser().getNamespace(prefix);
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
    public char[] getTextCharacters(int[] holderForStartAndLength) {
        return parser().getTextCharacters(holderForStartAndLength);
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
    public String getAttributeNamespace(int index) {
        return parser().getAttributeNamespace(index);
    }

    @Override
    public String getAttributeName(int index) {
        return parser().getAttributeName(index);
    }

    @Override
    public String getAttributePrefix(int index) {
        return parser().getAttributePrefix(index);
    }

    @Override
    public String getAttributeType(int index) {
        return parser().getAttributeType(index);
    }

    @Override
    public boolean isAttributeDefault(int index) {
        return parser().isAttributeDefault(index);
    }

    @Override
    public String getAttributeValue(int index) {
        return parser().getAttributeValue(index);
    }

    @Override
    public String getAttributeValue(String namespace, String name) {
        return parser().getAttributeValue(namespace, name);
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
    public void require(int type, String namespace, String name) throws XmlPullParserException, IOException {
        parser().require(type, namespace, name);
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
    public int getAttributeNameResource(int index) {
        return parser().getAttributeNameResource(index);
    }

    @Override
    public int getAttributeListValue(String namespace, String attribute, String[] options, int defaultValue) {
        return parser().getAttributeListValue(namespace, attribute, options, defaultValue);
    }

    @Override
    public boolean getAttributeBooleanValue(String namespace, String attribute, boolean defaultValue) {
        return parser().getAttributeBooleanValue(namespace, attribute, defaultValue);
    }

    @Override
    public int getAttributeResourceValue(String namespace, String attribute, int defaultValue) {
        return parser().getAttributeResourceValue(namespace, attribute, defaultValue);
    }

    @Override
    public int getAttributeIntValue(String namespace, String attribute, int defaultValue) {
        return parser().getAttributeIntValue(namespace, attribute, defaultValue);
    }

    @Override
    public int getAttributeUnsignedIntValue(String namespace, String attribute, int defaultValue) {
        return parser().getAttributeUnsignedIntValue(namespace, attribute, defaultValue);
    }

    @Override
    public float getAttributeFloatValue(String namespace, String attribute, float defaultValue) {
        return parser().getAttributeFloatValue(namespace, attribute, defaultValue);
    }

    @Override
    public int getAttributeListValue(int index, String[] options, int defaultValue) {
        return parser().getAttributeListValue(index, options, defaultValue);
    }

    @Override
    public boolean getAttributeBooleanValue(int index, boolean defaultValue) {
        return parser().getAttributeBooleanValue(index, defaultValue);
    }

    @Override
    public int getAttributeResourceValue(int index, int defaultValue) {
        return parser().getAttributeResourceValue(index, defaultValue);
    }

    @Override
    public int getAttributeIntValue(int index, int defaultValue) {
        return parser().getAttributeIntValue(index, defaultValue);
    }

    @Override
    public int getAttributeUnsignedIntValue(int index, int defaultValue) {
        return parser().getAttributeUnsignedIntValue(index, defaultValue);
    }

    @Override
    public float getAttributeFloatValue(int index, float defaultValue) {
        return parser().getAttributeFloatValue(index, defaultValue);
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
    public int getIdAttributeResourceValue(int defaultValue) {
        return parser().getIdAttributeResourceValue(defaultValue);
    }

    @Override
    public int getStyleAttribute() {
        return parser().getStyleAttribute();
    }
}
