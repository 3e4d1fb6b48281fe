"""Writes values/public.xml into a copy of the app's res so that aapt gives every resource that
AppResources.java names, and that res defines, the number AppResources states
(usage: pin_ids.py <AppResources.java> <res dir>). attr and anim ids are left out: aapt1 gives attr
the type byte 0x01 and aborts when public.xml gives it another, and anim's stated 0x01 would clash."""
import glob, os, re, sys
from xml.sax.saxutils import quoteattr

TYPES = {"ColorRes": "color", "DimenRes": "dimen", "DrawableRes": "drawable", "IdRes": "id",
         "IntegerRes": "integer", "LayoutRes": "layout", "MipmapRes": "mipmap", "RawRes": "raw",
         "StringRes": "string", "StyleRes": "style", "XmlRes": "xml"}
FILE_TYPES = {"drawable", "layout", "mipmap", "raw", "xml"}

src, res = sys.argv[1], sys.argv[2]
stated, current = [], None
for line in open(src, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        current = TYPES.get(m.group(1))
        continue
    m = re.match(r"\s*public static final int (\w+) = (0x[0-9a-fA-F]+);", line)
    if m and current:
        stated.append((current, m.group(1), m.group(2)))

values = ""
for f in glob.glob(os.path.join(res, "values*", "*.xml")):
    values += open(f, encoding="utf-8").read()
layout_ids = set()
for f in glob.glob(os.path.join(res, "*", "*.xml")):
    layout_ids.update(re.findall(r'"@\+id/(\w+)"', open(f, encoding="utf-8").read()))
files = {}
for f in glob.glob(os.path.join(res, "*", "*")):
    kind = os.path.basename(os.path.dirname(f)).split("-")[0]
    files.setdefault(kind, set()).add(os.path.basename(f).split(".")[0])
styles = {s.replace(".", "_"): s for s in re.findall(r'<style\s+name="([^"]+)"', values)}

out = []
for kind, name, value in stated:
    xml_name = name
    if kind in FILE_TYPES:
        defined = name in files.get(kind, set())
    elif kind == "style":
        defined = name in styles
        xml_name = styles.get(name, name)
    elif kind == "id":
        defined = re.search(r'type="id"\s+name="%s"' % name, values) is not None
        if not defined and name in layout_ids:
            out.append('  <item type="id" name="%s"/>' % name)
            defined = True
    else:
        defined = re.search(r'<(%s|item)\b[^>]*name="%s"' % (kind, name), values) is not None
    if defined:
        out.append("  <public type=%s name=%s id=%s/>" % (quoteattr(kind), quoteattr(xml_name), quoteattr(value)))

os.makedirs(os.path.join(res, "values"), exist_ok=True)
with open(os.path.join(res, "values", "public.xml"), "w", encoding="utf-8") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % "\n".join(out))
