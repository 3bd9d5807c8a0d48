/*
 * Reads every zip entry into memory in input order, rewrites resources.arsc and binary XML entries
 * inside their byte arrays, then writes all entries back under the same names. Each rewrite goes
 * through mapType, which exchanges the type ids a and b, and through mapId, which applies mapType
 * to the type byte of package-0x7f ids. arsc walks the table's top chunks down to each package
 * chunk, while xml walks an XML document's chunks. a and b must be set from the arguments before
 * any rewrite runs.
 */
import java.io.*;
import java.nio.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

/**
 * Build step: swaps two resource type ids in an aapt-built resource apk, in resources.arsc (type
 * string pool, typeSpec/type chunk ids, references inside values and bags) and in every binary XML
 * (resource maps and typed attribute values). aapt insists that type 0x01 is attr, while R.java has
 * anim = 0x7f01xxxx: public.xml pins anim at 0x02 and this moves it to 0x01 (the project declares no
 * attr, so 0x02 then holds aapt's empty attr type).
 * Usage: java ArscTypeSwap.java in.ap_ out.ap_ 0x01 0x02
 */
public class ArscTypeSwap {
  /**
   * The two type ids to exchange; Integer.decode accepts "0x01" as well as "1".
   */
  static int a, b;

  public static void main(String[] args) throws IOException {
    a = Integer.decode(args[2]); b = Integer.decode(args[3]);
    // LinkedHashMap keeps the input entry order for the output zip.
    Map<String, byte[]> data = new LinkedHashMap<>();
    Map<String, Integer> method = new HashMap<>();
    try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        data.put(e.getName(), in.readAllBytes());
        method.put(e.getName(), e.getMethod());
      }
    }
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
      for (Map.Entry<String, byte[]> en : data.entrySet()) {
        String n = en.getKey();
        // wrap shares the entry's array, so every put made by arsc or xml changes the bytes
        // written out below.
        ByteBuffer buf = ByteBuffer.wrap(en.getValue()).order(ByteOrder.LITTLE_ENDIAN);
        if (n.equals("resources.arsc")) arsc(buf);
        else if (n.endsWith(".xml") && buf.limit() >= 8 && buf.getShort(0) == 0x0003) xml(buf);
        ZipEntry ze = new ZipEntry(n);
        // A STORED entry needs its size and CRC before putNextEntry, so both are computed from the
        // rewritten bytes; every other entry takes the stream's default method.
        if (method.get(n) == ZipEntry.STORED) {
          CRC32 crc = new CRC32(); crc.update(en.getValue());
          ze.setMethod(ZipEntry.STORED); ze.setSize(en.getValue().length); ze.setCrc(crc.getValue());
        }
        out.putNextEntry(ze); out.write(en.getValue()); out.closeEntry();
      }
    }
  }

  /**
   * With a=1 and b=2: 1 gives 2, 2 gives 1, and 5 stays 5.
   */
  static int mapType(int t) { return t == a ? b : t == b ? a : t; }

  static int mapId(int id) {
    // Only the type byte (bits 16..23) of app-package ids changes: 0x7f010003 becomes 0x7f020003,
    // while 0x01010000 stays as it is.
    return (id >>> 24) == 0x7f ? (id & 0xff00ffff) | (mapType((id >>> 16) & 0xff) << 16) : id;
  }

  // Res_value: size(2) res0(1) dataType(1) data(4)
  static void value(ByteBuffer buf, int p) {
    // dataType sits at p+3. Reference, attribute and their dynamic forms (0x01, 0x02, 0x07, 0x08)
    // are the types whose data holds a resource id, so only those are mapped.
    int type = buf.get(p + 3) & 0xff;
    if (type == 0x01 || type == 0x02 || type == 0x07 || type == 0x08) buf.putInt(p + 4, mapId(buf.getInt(p + 4)));
  }

  static void arsc(ByteBuffer buf) {
    int end = buf.getInt(4);
    // The walk starts after the table header and steps by each chunk's size at p+4; only package
    // chunks (0x0200) are rewritten.
    for (int p = buf.getShort(2) & 0xffff; p < end; p += buf.getInt(p + 4)) {
      if (buf.getShort(p) == 0x0200) pkg(buf, p);
    }
  }

  static void pkg(ByteBuffer buf, int pk) {
    int hdr = buf.getShort(pk + 2) & 0xffff, size = buf.getInt(pk + 4);
    // The offset field follows the chunk header (8), the package id (4) and the 256-byte name, and
    // it counts from the package chunk's start.
    int ts = pk + buf.getInt(pk + 8 + 4 + 256);          // typeStrings offset
    int offs = ts + (buf.getShort(ts + 2) & 0xffff);      // string offsets array
    // Type id t is named by type string t-1, so exchanging these two offsets exchanges the names
    // without moving string data; both ids must be within the pool's string count, which is not
    // checked.
    int oa = buf.getInt(offs + 4 * (a - 1)), ob = buf.getInt(offs + 4 * (b - 1));
    buf.putInt(offs + 4 * (a - 1), ob); buf.putInt(offs + 4 * (b - 1), oa);
    // The pool flags sit 16 bytes in, after the header, stringCount and styleCount; bit 0 is
    // cleared because the exchange can break the sorted order.
    buf.putInt(ts + 16, buf.getInt(ts + 16) & ~1);        // clear SORTED flag
    for (int p = pk + hdr; p < pk + size; p += buf.getInt(p + 4)) {
      int type = buf.getShort(p) & 0xffff;
      if (type == 0x0202) buf.put(p + 8, (byte) mapType(buf.get(p + 8) & 0xff));
      if (type != 0x0201) continue;
      buf.put(p + 8, (byte) mapType(buf.get(p + 8) & 0xff));
      int flags = buf.get(p + 9) & 0xff;
      // Only dense tables of 32-bit offsets are handled; other layouts throw rather than being
      // misread.
      if (flags != 0) throw new IllegalStateException("sparse/offset16 type chunk not supported");
      // th is where the offsets array begins, count is the entry count, and start is the entries'
      // offset from the chunk start.
      int th = buf.getShort(p + 2) & 0xffff, count = buf.getInt(p + 12), start = buf.getInt(p + 16);
      for (int i = 0; i < count; i++) {
        int off = buf.getInt(p + th + 4 * i);
        if (off == -1) continue;
        int e = p + start + off, esize = buf.getShort(e) & 0xffff, eflags = buf.getShort(e + 2) & 0xffff;
        // When flag bit 0 is clear the entry is simple, with one Res_value right after its header;
        // when it is set the entry is a map entry.
        if ((eflags & 1) == 0) { value(buf, e + esize); continue; }
        // A map entry has its parent id at +8 and its map count at +12.
        buf.putInt(e + 8, mapId(buf.getInt(e + 8)));     // parent
        int n = buf.getInt(e + 12);
        // Each ResTable_map is 12 bytes: a 4-byte name id, then an 8-byte Res_value.
        for (int m = 0, q = e + esize; m < n; m++, q += 12) {
          buf.putInt(q, mapId(buf.getInt(q)));            // ResTable_map.name
          value(buf, q + 4);
        }
      }
    }
  }

  static void xml(ByteBuffer buf) {
    int end = buf.getInt(4);
    for (int p = buf.getShort(2) & 0xffff; p < end; p += buf.getInt(p + 4)) {
      int type = buf.getShort(p) & 0xffff, hdr = buf.getShort(p + 2) & 0xffff, size = buf.getInt(p + 4);
      if (type == 0x0180) {                                // resource map
        // The resource map is an array of 4-byte attribute ids after its header, so each one is
        // mapped.
        for (int q = p + hdr; q < p + size; q += 4) buf.putInt(q, mapId(buf.getInt(q)));
      } else if (type == 0x0102) {                         // start element
        // ext is the attribute extension after the node header; it holds attributeStart at +8,
        // attributeSize at +10 and attributeCount at +12.
        int ext = p + hdr;
        int aStart = buf.getShort(ext + 8) & 0xffff, aSize = buf.getShort(ext + 10) & 0xffff;
        int aCount = buf.getShort(ext + 12) & 0xffff;
        // An attribute is ns, name and rawValue (4 bytes each), followed by its typed Res_value at
        // +12.
        for (int i = 0; i < aCount; i++) value(buf, ext + aStart + i * aSize + 12);
      }
    }
  }
}
