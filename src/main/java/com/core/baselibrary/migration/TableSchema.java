package com.core.baselibrary.migration;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Describes one table of a version: its name attribute and the text of each sql_createTable
 * element below it, kept in document order.
 */
public class TableSchema {

    private String name;

    private List<String> createSqls;

    public TableSchema(Element element) {
        name = element.getAttribute("name");
        createSqls = new ArrayList<>();
        // This searches all descendants, so statements nested deeper under the createDb element
        // are included too.
        NodeList elementsByTagName = element.getElementsByTagName("sql_createTable");
        for (int k = 0; k < elementsByTagName.getLength(); k++) {
            String textContent = elementsByTagName.item(k).getTextContent();
            createSqls.add(textContent);
        }
    }

    public String getName() {
        return name;
    }

    public List<String> getCreateSqls() {
        return createSqls;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreateSqls(List<String> createSqls) {
        this.createSqls = createSqls;
    }


}
