/*
 * Tests BaseConfigManager end to end. They register configs from YAML text, from a file and as a
 * ready-made item, then look them up by name and type. Lookups go through ConfigResolver instances
 * chosen by the item's type. The tests also load YAML files from a directory tree and use the
 * static YAML and JSON readers. Resolved wraps an item and keeps the label of the resolver that
 * built it, so a test can tell which of several resolvers for one type was used.
 */
package com.syrolix.config

import com.syrolix.test.utils.Verify
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

class BaseConfigManagerTest {
    @get:Rule
    val tmp = TemporaryFolder()

    class Resolved(item: ConfigItem, val by: String) : BaseConfigItem(item.name, item.type)

    private fun resolver(type: String, by: String) = object : ConfigResolver<Resolved> {
        override fun resolve(item: ConfigItem) = if (item.type == type) Resolved(item, by) else null
        override fun getType() = type
    }

    @Test
    fun registersAndResolvesItems() {
        // Two resolvers share type "db", and the test expects the item to carry "second". So for a
        // repeated type, the resolver listed earlier is the one applied.
        val manager = BaseConfigManager(listOf(resolver("cache", "first"), resolver("db", "second"), resolver("db", "third")))
        val raw = BaseConfigItem("raw", "other")
        manager.register("name: main\ntype: db")
        manager.register(tmp.newFile("c.yaml").apply { writeText("name: c\ntype: cache") })
        manager.register(raw)

        Verify(manager.get("main", "db") as Resolved).has({ it.by }, "second")
        Verify(manager.getAs("c", Resolved::class)).has({ it.by }, "first")
        // An item whose type has no resolver comes back as the very same instance that was
        // registered.
        assertSame(raw, manager.get("raw"))
        // getAs yields null, not an exception, when the item is not of the requested class.
        assertNull(manager.getAs("raw", Resolved::class))
        // Asking for an existing name under a type it was not registered with yields null.
        assertNull(manager.get("main", "cache"))

        manager.unregister("main", "db")
        assertNull(manager.get("main"))
    }

    @Test
    fun loadsYamlFilesUnderDirectory() {
        tmp.newFolder("sub")
        File(tmp.root, "a.yaml").writeText("name: a")
        File(tmp.root, "sub/b.yaml").writeText("name: b")
        File(tmp.root, "c.yml").writeText("name: c")
        val manager = BaseConfigManager(listOf())
        manager.loadFromDir(tmp.root.path)

        // A file with no "type" is found under "generic", and files in subfolders are loaded too,
        // but ".yml" files are not.
        assertNotNull(manager.get("a", "generic"))
        assertNotNull(manager.get("b"))
        assertNull(manager.get("c"))
    }

    @Test
    fun readsYamlAndJson() {
        Verify(BaseConfigManager.read("name: x\ntype: t")).has({ it.name }, "x").has({ it.type }, "t")
        // A JSON document without "name" gets the name "anon", and its parsed tree stays reachable
        // through json.
        Verify(BaseConfigManager.readJson("""{"type": "t"}""")).has({ it.name }, "anon").has({ it.json?.get("type")?.asText() }, "t")
        val yaml = tmp.newFile("m.yaml").apply { writeText("name: a\n---\nname: b\n") }
        val json = tmp.newFile("m.json").apply { writeText("""{"name": "c"} {"name": "d"}""") }

        // A YAML "---" separator and back-to-back JSON objects each produce one item, in file
        // order.
        assertEquals(listOf("a", "b"), BaseConfigManager.readAll(yaml).map { it.name })
        assertEquals(listOf("c", "d"), BaseConfigManager.readAll(json).map { it.name })
    }
}
