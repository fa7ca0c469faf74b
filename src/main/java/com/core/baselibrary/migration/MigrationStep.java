package com.core.baselibrary.migration;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Describes one update step: its name attribute plus the raw text of its sql_before and sql_after
 * elements, each list kept in document order.
 */
public class MigrationStep {

    private String name;

    private List<String> sqlBefore;

    private List<String> sqlAfter;

    public MigrationStep(Element element) {
        // Under DOM rules a missing attribute gives an empty string here, not null.
        name = element.getAttribute("name");
        sqlBefore = new ArrayList<>();
        sqlAfter = new ArrayList<>();
        // This is a descendant search, so sql_before elements nested at any depth under this step
        // are collected as well.
        NodeList sqlBeforeElements = element.getElementsByTagName("sql_before");
        for (int k = 0; k < sqlBeforeElements.getLength(); k++) {
            // The text is stored as written, whitespace included, and one element's text is not
            // split into separate statements.
            String textContent = sqlBeforeElements.item(k).getTextContent();
            sqlBefore.add(textContent);
        }
        NodeList sqlAfterElements = element.getElementsByTagName("sql_after");
        for (int k = 0; k < sqlAfterElements.getLength(); k++) {
            String textContent = sqlAfterElements.item(k).getTextContent();
            sqlAfter.add(textContent);
        }
    }

    public String getName() {
        return name;
    }

    public List<String> getSqlAfter() {
        return sqlAfter;
    }

    public List<String> getSqlBefore() {
        return sqlBefore;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSqlAfter(List<String> sqlAfter) {
        this.sqlAfter = sqlAfter;
    }

    public void setSqlBefore(List<String> sqlBefore) {
        this.sqlBefore = sqlBefore;
    }
}
