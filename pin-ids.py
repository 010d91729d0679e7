"""Keeps aapt's resource ids equal to those of the app's hand-written R.java (build-res.sh runs it).

  pin-ids.py pin R.txt public.xml pinned   from aapt's 1st-pass symbols: a public.xml giving each
                                           resource that R.java names R.java's id
  pin-ids.py check R.txt pinned            fails when aapt's 2nd pass gave a pinned name another id
"""
import glob
import re
import sys

R_JAVA = 'src/main/java/com/SolriRel/roster/R.java'


def r_java():
    """(type, name) -> list of ids, as R.java gives them."""
    ids = {}
    cur = None
    for line in open(R_JAVA):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            cur = m.group(1)
            continue
        m = re.search(r'int(?:\[\])? (\w+)\s*=\s*\{?([^;}]*)\}?;', line)
        if m and cur:
            ids[(cur, m.group(1))] = [int(x, 0) for x in re.findall(r"0x[0-9a-fA-F]+|\d+", m.group(2).replace("new int[0]", ""))]
    return ids


def symbols(path):
    table = {}
    for line in open(path):
        kind, typ, name, value = line.split(None, 3)
        table[(typ, name)] = [int(x, 0) for x in re.findall(r'0x[0-9a-fA-F]+', value)]
    return table


def pin(r_txt, public_xml, pinned):
    ids = r_java()
    held = symbols(r_txt)
    values = ''.join(open(f).read() for f in glob.glob('src/main/res/values*/*.xml'))
    # a style's R name has '_' for each '.' of its real name: only the app's own undotted styles
    styles = set(re.findall(r'<style name="(\w+)"', values))
    rows = ['<?xml version="1.0" encoding="utf-8"?>',
            '<!-- Made at build time by pin-ids.py: the ids that R.java gives -->', '<resources>']
    pins = []
    for (typ, name), rid in sorted(ids.items()):
        if typ != 'styleable' and (typ, name) in held and (typ != 'style' or name in styles):
            if typ == 'id':
                rows.append('    <item type="id" name="%s" />' % name)
            rows.append('    <public type="%s" name="%s" id="0x%08x" />' % (typ, name, rid[0]))
            pins.append('%s %s' % (typ, name))
    # the attrs of a declare-styleable that R.java names get its array's ids, in declared order
    for name, body in re.findall(r'<declare-styleable name="(\w+)">(.*?)</declare-styleable>', values, re.S):
        if ('styleable', name) in ids:
            for attr, rid in zip(re.findall(r'<attr name="(\w+)"', body), ids[('styleable', name)]):
                rows.append('    <public type="attr" name="%s" id="0x%08x" />' % (attr, rid))
            pins.append('styleable %s' % name)
    rows.append('</resources>')
    open(public_xml, 'w').write('\n'.join(rows) + '\n')
    open(pinned, 'w').write('\n'.join(pins) + '\n')


def check(r_txt, pinned):
    ids = r_java()
    table = symbols(r_txt)
    bad = [' '.join(p) for p in (tuple(line.split()) for line in open(pinned) if line.strip())
           if table.get(p) != ids[p]]
    if bad:
        sys.exit('pin-ids.py: aapt gave other ids than R.java to: ' + ', '.join(bad))


if __name__ == '__main__':
    {'pin': pin, 'check': check}[sys.argv[1]](*sys.argv[2:])
