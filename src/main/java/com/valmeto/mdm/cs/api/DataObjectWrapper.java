package com.valmeto.mdm.cs.api;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * A data object carried between the composite-service client and server as its XML text, read
 * back into a data object of the receiver's helper context. The text is kept gzip-compressed
 * when the sender asks for it.
 */
public class DataObjectWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String typeName;

    private final boolean compressData;

    private final byte[] xml;

    /**
     * @param compressData true to keep the XML compressed
     */
    public DataObjectWrapper(HelperContext helperContext, DataObject dataObject, boolean compressData) {
        this.typeName = dataObject.getType().getName();
        this.compressData = compressData;
        String text = helperContext.getXMLHelper().save(dataObject, dataObject.getType().getURI(), typeName);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        this.xml = compressData ? gzip(bytes) : bytes;
    }

    /**
     * @return the name of the type of the data object
     */
    public String getTypeName() {
        return typeName;
    }

    /**
     * @return true when the sender asked for compressed XML, which the answer then keeps
     */
    public boolean needCompressData() {
        return compressData;
    }

    /**
     * @return the data object read from the XML with the types of the helper context
     */
    public DataObject getDataObject(HelperContext helperContext) {
        byte[] bytes = compressData ? gunzip(xml) : xml;
        return helperContext.getXMLHelper().load(new String(bytes, StandardCharsets.UTF_8)).getRootObject();
    }

    private static byte[] gzip(byte[] bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static byte[] gunzip(byte[] bytes) {
        try (GZIPInputStream zip = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            return zip.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
