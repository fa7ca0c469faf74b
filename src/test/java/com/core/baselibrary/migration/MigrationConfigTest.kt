/*
 * Builds a DOM Document from an inline update XML and checks that MigrationConfig reads it in
 * document order: the createVersion entries by version, each version's createDb tables with their
 * create SQL, and the one updateStep with its sql_before and sql_after statements.
 */
package com.core.baselibrary.migration

import org.junit.Assert.assertEquals
import org.junit.Test
import javax.xml.parsers.DocumentBuilderFactory

class MigrationConfigTest {
    @Test
    fun readsVersionsTablesAndStepsInDocumentOrder() {
        val xml = """<updateXml>
            <createVersion version="1">
                <createDb name="tb_user_config"><sql_createTable>create table a (k text)</sql_createTable></createDb>
            </createVersion>
            <createVersion version="2">
                <createDb name="tb_user_config"><sql_createTable>create table a (k text, v text)</sql_createTable></createDb>
                <createDb name="tb_user_info"><sql_createTable>create table b (uid text)</sql_createTable></createDb>
            </createVersion>
            <steps><updateStep name="1-2">
                <sql_before>alter table a rename to a_old</sql_before>
                <sql_after>insert into a (k) select k from a_old</sql_after><sql_after>drop table a_old</sql_after>
            </updateStep></steps>
        </updateXml>"""
        // MigrationConfig takes a parsed Document, not text, so the string goes through the JDK's
        // default DOM parser first.
        val document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml.byteInputStream())
        val config = MigrationConfig(document)

        assertEquals(listOf("1", "2"), config.versions.map { it.version })
        assertEquals(listOf("tb_user_config", "tb_user_info"), config.versions[1].createDbs.map { it.name })
        assertEquals(listOf("create table b (uid text)"), config.versions[1].createDbs[1].createSqls)
        val step = config.updateSteps.single()
        assertEquals("1-2", step.name)
        assertEquals(listOf("alter table a rename to a_old"), step.sqlBefore)
        // The two sql_after elements of step 1-2 must stay separate entries, with the copy first
        // and the drop second.
        assertEquals(listOf("insert into a (k) select k from a_old", "drop table a_old"), step.sqlAfter)
    }
}
