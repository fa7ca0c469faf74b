package com.core.baselibrary.migration;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Describes one createVersion element: its version attribute, kept as a string, and one
 * TableSchema for each createDb element below it, in document order.
 */
public class VersionSchema {

    private String version;

    private List<TableSchema> createDbs;

    public VersionSchema(Element element) {
        // The version is not parsed as a number, so any comparison of versions works on the raw
        // attribute text.
        version = element.getAttribute("version");
        createDbs = new ArrayList<>();
        NodeList createDbElements = element.getElementsByTagName("createDb");
        for (int j = 0; j < createDbElements.getLength(); j++) {
            // Each createDb element becomes its own TableSchema, which reads its name and create
            // statements from that element.
            Element createDbElement = (Element) createDbElements.item(j);
            TableSchema tableSchema = new TableSchema(createDbElement);
            createDbs.add(tableSchema);
        }
    }

    public List<TableSchema> getCreateDbs() {
        return createDbs;
    }

    public String getVersion() {
        return version;
    }

    public void setCreateDbs(List<TableSchema> createDbs) {
        this.createDbs = createDbs;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
