/*
 * Reads a parsed migration XML document into two lists: every updateStep element becomes a
 * MigrationStep and every createVersion element becomes a VersionSchema with its table schemas.
 * getElementsByTagName searches all descendants in document order, so the lists keep document
 * order no matter how deeply the elements are nested. Only the structure is built here; no SQL is
 * run.
 */
package com.core.baselibrary.migration;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MigrationConfig {

    private List<VersionSchema> versions;
    private List<MigrationStep> updateSteps;

    public MigrationConfig(Document document) {
        NodeList updateStepElements = document.getElementsByTagName("updateStep");
        updateSteps = new ArrayList<>();
        for (int i = 0; i < updateStepElements.getLength(); i++) {
            // The cast holds because getElementsByTagName returns only element nodes.
            Element element = (Element) updateStepElements.item(i);
            MigrationStep updateStep = new MigrationStep(element);
            updateSteps.add(updateStep);
        }
        NodeList createVersionElements = document.getElementsByTagName("createVersion");
        versions = new ArrayList<>();

        // An empty document yields two empty lists, never null.
        for (int i = 0; i < createVersionElements.getLength(); i++) {
            Element element = (Element) createVersionElements.item(i);
            VersionSchema versionSchema = new VersionSchema(element);
            versions.add(versionSchema);
        }
    }

    public List<VersionSchema> getVersions() {
        return versions;
    }

    public List<MigrationStep> getUpdateSteps() {
        return updateSteps;
    }

    public void setVersions(List<VersionSchema> versions) {
        this.versions = versions;
    }

    public void setUpdateSteps(List<MigrationStep> updateSteps) {
        this.updateSteps = updateSteps;
    }
}
