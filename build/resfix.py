"""Rewrites unpacked AAR res where Debian's aapt1 rejects it as shipped (usage: resfix.py <aar dir>):
<id name=../> becomes <item type="id" ../>, "@id/ becomes "@+id/ in layout, menu and xml files, an attr
listed twice in one declare-styleable is dropped, and format= is dropped from <attr name="android:...">."""
import os, re, sys

for dirpath, _, files in os.walk(sys.argv[1]):
    if os.sep + "res" + os.sep not in dirpath + os.sep:
        continue
    folder = os.path.basename(dirpath)
    for name in files:
        if not name.endswith(".xml"):
            continue
        path = os.path.join(dirpath, name)
        text = open(path, encoding="utf-8").read()
        new = text
        if folder.startswith("values"):
            new = re.sub(r"<id\s+name=", '<item type="id" name=', new)
            new = re.sub(r'(<item type="id" name="[^"]*")\s*/>', r"\1/>", new)
            new = re.sub(r'(<attr name="android:[^"]*")\s+format="[^"]*"', r"\1", new)
            new = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]*")', r"<attr \1", new)

            def dedupe(match):
                seen, out = set(), []
                for line in match.group(0).split("\n"):
                    m = re.search(r'<attr name="([^"]*)"', line)
                    if m and "/>" in line:
                        if m.group(1) in seen:
                            continue
                        seen.add(m.group(1))
                    out.append(line)
                return "\n".join(out)
            new = re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, new, flags=re.S)
        elif folder.split("-")[0] in ("layout", "menu", "xml"):
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            open(path, "w", encoding="utf-8").write(new)
