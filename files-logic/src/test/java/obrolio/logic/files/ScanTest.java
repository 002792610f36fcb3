/*
 * Drives scans, archive walks and incremental updates end to end on temp folders and H2 databases,
 * then reads back the stored FileObject and FileRoot records to check names, sizes, MD5s and
 * relations. All tests share one base folder, set in the shared config before any test runs.
 * Several tests reuse database id 0, which each new scan replaces.
 */
package obrolio.logic.files;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import obrolio.hibernate.HibernateUtil;
import obrolio.hibernate.crud.EntityUtil;
import obrolio.hibernate.crud.QueryUtil;
import obrolio.logic.files.progress.IncUpdateFolderLogic;
import obrolio.logic.files.progress.IncUpdateWrapperLogic;
import obrolio.logic.files.progress.ScanFolderLogic;
import obrolio.logic.files.utils.DBUtils;
import obrolio.logic.files.utils.FilesDAO;
import obrolio.model.common.entity.FileObject;
import obrolio.model.files.FileRoot;
import obrolio.model.hbn.SchemaUtil;

import org.apache.commons.io.FileUtils;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Scans, incremental updates and the roots database, through the program's own logic classes.
 */
public class ScanTest {

	static File base;

	@BeforeClass
	public static void configure() throws Exception {
		base = Files.createTempDirectory("base").toFile();
		// Points the shared config at a temp base folder, under which the roots and mismatch
		// databases are created.
		ConfigFilesTest.config().setNodeValue(ConfigFiles.FILES_PATH, base.getAbsolutePath());
	}

	static File write(File dir, String path, String content) throws Exception {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/**
	 * Gives a.txt 5 bytes, sub/b.txt 8 and sub/deeper/c.txt 3, plus an empty folder, so sub totals
	 * 11.
	 */
	static File sampleFolder() throws Exception {
		File dir = Files.createTempDirectory("scan").toFile();
		write(dir, "a.txt", "hello");
		write(dir, "sub/b.txt", "12345678");
		write(dir, "sub/deeper/c.txt", "abc");
		new File(dir, "empty").mkdir();
		return dir;
	}

	/** Every record of a database by its path under the root. */
	static Map<String, FileObject> records(int dbId) throws Exception {
		// Each call opens and closes its own factory, so it reads what a scan or update committed;
		// keys are toString paths such as "sub/b.txt", sorted.
		SessionFactory sf = DBUtils.connect(dbId);
		try (Session s = sf.openSession()) {
			Map<String, FileObject> map = new TreeMap<>();
			for (FileObject fo : s.createQuery("from FileObject", FileObject.class).list()) {
				map.put(fo.toString(), fo);
			}
			return map;
		} finally {
			sf.close();
		}
	}

	@Test
	public void scanStoresTreeWithSizesAndMd5AndStartsEmpty() throws Exception {
		File dir = sampleFolder();
		new ScanFolderLogic(dir, 0, false, true).run();

		SessionFactory sf = DBUtils.connect(0);
		try (Session s = sf.openSession()) {
			List<FileObject> top = FilesDAO.loadTopLevelFileStubs(s);
			Map<String, FileObject> byName = new TreeMap<>();
			top.forEach(fo -> byName.put(fo.getFileName(), fo));
			assertEquals("[a.txt, empty, sub]", byName.keySet().toString());
			// Expected MD5 hex of the five bytes "hello".
			assertEquals("5d41402abc4b2a76b9719d911017c592", byName.get("a.txt").getMd5());
			FileObject sub = byName.get("sub");
			assertTrue(sub.getIsDir());
			// Folders get no MD5, and a folder's size is the sum of what lies below it: 8 + 3 =
			// 11.
			assertNull(sub.getMd5());
			assertEquals(Long.valueOf(11), sub.getFileSize());

			Map<String, FileObject> children = new TreeMap<>();
			FilesDAO.loadFilesUnderParentDir(s, sub).forEach(fo -> children.put(fo.toString(), fo));
			assertEquals("[sub/b.txt, sub/deeper]", children.keySet().toString());
			FileObject deeper = children.get("sub/deeper");
			// The parent relation of sub/deeper targets the sub record itself.
			assertEquals(sub.getId(), ((FileObject) deeper.getRelation("parent").getTarget()).getId());
			assertEquals("sub/deeper/c.txt", FilesDAO.loadFilesUnderParentDir(s, deeper).get(0).toString());
		} finally {
			sf.close();
		}

		File other = Files.createTempDirectory("other").toFile();
		write(other, "only.txt", "x");
		// A second scan into database 0, with the last flag false, must leave only the new
		// folder's record and no MD5.
		new ScanFolderLogic(other, 0, false, false).run();
		Map<String, FileObject> again = records(0);
		assertEquals("[only.txt]", again.keySet().toString());
		assertNull(again.get("only.txt").getMd5());
	}

	static void zip(File file, Map<String, byte[]> entries) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				out.putNextEntry(new ZipEntry(e.getKey()));
				out.write(e.getValue());
				out.closeEntry();
			}
		}
	}

	@Test
	public void zipAndJarEntriesAreStoredUnderTheArchive() throws Exception {
		File dir = Files.createTempDirectory("zips").toFile();
		// Written under a .tmp name and renamed after arch.zip is built, so the folder ends up
		// holding just arch.zip and lib.jar, the latter with the same bytes as inner.jar.
		File inner = new File(dir, "inner.jar.tmp");
		zip(inner, Map.of("y.txt", "yy".getBytes()));
		Map<String, byte[]> outer = new TreeMap<>();
		outer.put("d/x.txt", "xxx".getBytes());
		outer.put("inner.jar", Files.readAllBytes(inner.toPath()));
		zip(new File(dir, "arch.zip"), outer);
		inner.renameTo(new File(dir, "lib.jar"));

		new ScanFolderLogic(dir, 0, true, true).run();

		Map<String, FileObject> all = records(0);
		// Keys follow toString, the relative path and the name joined by "/", and entries read
		// from an archive carry the archive's path followed by '>'. The test fixes both
		// "arch.zip>/d", with a slash after '>', and "arch.zip>d/x.txt", without one.
		assertEquals("[arch.zip, arch.zip>/d, arch.zip>/inner.jar, arch.zip>/inner.jar>/y.txt, arch.zip>d/x.txt,"
				+ " lib.jar, lib.jar>/y.txt]", all.keySet().toString());
		SessionFactory sf = DBUtils.connect(0);
		try (Session s = sf.openSession()) {
			FileObject arch = s.get(FileObject.class, all.get("arch.zip").getId());
			List<FileObject> entries = FilesDAO.loadFilesUnderParentDir(s, arch);
			// Only d and inner.jar sit directly under the archive; x.txt hangs under d.
			assertEquals(2, entries.size());
			FileObject x = s.get(FileObject.class, all.get("arch.zip>d/x.txt").getId());
			assertEquals(Long.valueOf(3), x.getFileSize());
			assertNotNull(x.getMd5());
			assertEquals("d", ((FileObject) x.getRelation("parent").getTarget()).getFileName());
			// An archive entry has two relations: parent is its folder, and container is the
			// archive it was read from.
			assertEquals(arch.getId(), ((FileObject) x.getRelation("container").getTarget()).getId());
		} finally {
			sf.close();
		}
	}

	@Test
	public void rootsAreKeptAndIncrementalUpdateFollowsTheDisk() throws Exception {
		// Opened or created under the base path; getNextId gives 1 on an empty roots table and 2
		// once one root is stored.
		SessionFactory roots = HibernateUtil.getExistingOrCreateDBSessionFactory("hbn.files.xml",
				new File(base, "fileroot").getPath(), new Class[] { FileRoot.class }, null);
		try {
			assertEquals(Integer.valueOf(1), FilesDAO.getNextId(roots.openSession()));
			File dir = sampleFolder();
			new ScanFolderLogic(dir, 0, false, true).run();
			FileRoot root = new FileRoot();
			root.setName("disc");
			root.setMode(false, true);
			root.setDbid(FilesDAO.getNextId(roots.openSession()));
			EntityUtil.create(roots.openSession(), root);
			// Copying database 0's file to the root's id gives the root the tree just scanned, for
			// the update to work on.
			FileUtils.copyFile(new File(DBUtils.getDBFile(0)), new File(DBUtils.getDBFile(root.getDbid())));
			assertEquals(Integer.valueOf(2), FilesDAO.getNextId(roots.openSession()));

			write(dir, "new.txt", "new!");
			File a = write(dir, "a.txt", "changed content");
			// Moved 10 s ahead, so the update sees a changed timestamp even when the rewrite lands
			// within the same clock tick.
			a.setLastModified(System.currentTimeMillis() + 10000);
			// Removing sub/deeper takes c.txt's 3 bytes out of sub, which must drop from 11 to 8.
			FileUtils.deleteDirectory(new File(dir, "sub/deeper"));

			new IncUpdateWrapperLogic(root, dir, roots).run();

			Map<String, FileObject> all = records(1);
			assertEquals("[a.txt, empty, new.txt, sub, sub/b.txt]", all.keySet().toString());
			assertEquals(Long.valueOf(15), all.get("a.txt").getFileSize());
			assertEquals(32, all.get("a.txt").getMd5().length());
			assertNotEquals("5d41402abc4b2a76b9719d911017c592", all.get("a.txt").getMd5());
			assertEquals(Long.valueOf(8), all.get("sub").getFileSize());
			// The test expects the update to leave no database file for id 0 behind.
			assertFalse(new File(DBUtils.getDBFile(0)).exists());

			FileRoot stored = QueryUtil.loadAll(roots, FileRoot.class).get(0);
			// Five records: a.txt, empty, new.txt, sub and sub/b.txt; the used size counts files
			// only, 15 + 4 + 8 = 27, without sub's own 8.
			assertEquals(Integer.valueOf(5), stored.getFileNumber());
			assertEquals(Long.valueOf(15 + 4 + 8), stored.getUsedSize());

			stored.setLabel("shelf 2");
			EntityUtil.update(roots.openSession(), stored);
			assertEquals("shelf 2", QueryUtil.loadAll(roots, FileRoot.class).get(0).getLabel());
			EntityUtil.delete(roots.openSession(), stored);
			assertTrue(QueryUtil.loadAll(roots, FileRoot.class).isEmpty());
		} finally {
			roots.close();
		}
	}

	@Test(timeout = 60000)
	public void updateSkipsWhatItCannotReadAndStopsOnADatabaseWithOtherTables() throws Exception {
		File dir = sampleFolder();
		new ScanFolderLogic(dir, 0, false, true).run();
		// A link to a missing target cannot be read; the update must pass over it without
		// reporting or storing it.
		Files.createSymbolicLink(new File(dir, "dangling").toPath(), new File(dir, "nowhere").toPath());
		List<Exception> failures = new ArrayList<>();
		// onException records each failure and returns true; the list must stay empty.
		new IncUpdateFolderLogic(dir, 0) {
			@Override
			public boolean onException(Exception ex) {
				failures.add(ex);
				return true;
			}
		}.run();
		assertEquals(List.of(), failures);
		assertFalse(records(0).containsKey("dangling"));

		FileRoot root = new FileRoot();
		root.setDbid(90);
		root.setFileNumber(4);
		// Database 90 is created holding FileRoot tables instead of file records, so the update
		// meets a schema it does not accept.
		HibernateUtil.getExistingOrCreateDBSessionFactory("hbn.files.xml", DBUtils.getFilesFullPath(90),
				new Class[] { FileRoot.class }, null).close();
		SessionFactory roots = HibernateUtil.getExistingOrCreateDBSessionFactory("hbn.files.xml",
				new File(base, "fileroot").getPath(), new Class[] { FileRoot.class }, null);
		IncUpdateWrapperLogic update = new IncUpdateWrapperLogic(root, dir, roots);
		try {
			update.run();
		} finally {
			roots.close();
		}
		// The failed update must keep the root's file count at 4 and leave database 90's file in
		// place.
		assertFalse(update.isSuccess());
		assertEquals(Integer.valueOf(4), root.getFileNumber());
		assertTrue(new File(DBUtils.getDBFile(90)).exists());
	}

	@Test(expected = SchemaUtil.SchemaUnmatchedException.class)
	public void existingDatabaseWithOtherTablesIsRefused() throws Exception {
		// Created with FileRoot tables, then opened for FileObject, so schema validation fails and
		// surfaces as SchemaUnmatchedException.
		File path = new File(base, "mismatch");
		HibernateUtil.getExistingOrCreateDBSessionFactory("hbn.files.xml", path.getPath(),
				new Class[] { FileRoot.class }, null).close();
		HibernateUtil.getExistingDBSessionFactory("hbn.files.xml", path.getPath(), new Class[] { FileObject.class });
	}
}
