/*
 * Deletes every element whose tag name matches one of the given change types, edits the passed
 * document in place and returns it; a document without a root element is returned untouched.
 */
package com.quanotro.mrm.repository.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChangeRemover {

    public static Document remove(Document doc, String... changeTypes) throws Exception {
        Element root = doc.getDocumentElement();
        if (root != null) {
            for (String changeType : changeTypes) {
                removeChanges(doc, changeType);
            }
        }

        return doc;
    }

    private static void removeChanges(Document doc, String changeType) {
        NodeList nodeList = doc.getElementsByTagName(changeType);
        // Walks backwards because getElementsByTagName returns a live list that shrinks as each
        // item is removed.
        for (int i = nodeList.getLength() - 1; i >= 0; i--) {
            Node item = nodeList.item(i);
            item.getParentNode().removeChild(item);
        }
    }
}
