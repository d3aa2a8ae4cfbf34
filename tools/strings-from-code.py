# Writes src/main/res/values/strings.xml: one string for each R.string name the code uses, its value the
# plain words of the name (format arguments get %N$s). Run from the project folder after adding code.
import re,os,glob
src=[]
for root,_,fs in os.walk('src/main/java'):
    for f in fs:
        if f.endswith(('.java','.kt')): src.append(open(os.path.join(root,f)).read())
text='\n'.join(src)
names=sorted(set(re.findall(r'\bR\.string\.([A-Za-z0-9_]+)',text))|{'app_name'})
def top_level_commas(i):
    """Commas at depth 0 from text[i] up to the ')' that closes the call; string literals are skipped."""
    depth=0;commas=0;j=i
    while j<len(text):
        c=text[j]
        if c in '([{': depth+=1
        elif c in ')]}':
            if depth==0: break
            depth-=1
        elif c==',' and depth==0: commas+=1
        elif c=='"':
            j+=1
            while text[j]!='"':
                if text[j]=='\\': j+=1
                j+=1
        j+=1
    return commas
nargs={}
def found(name,count):
    nargs[name]=max(nargs.get(name,0),count)
# String.format(getString(R.string.x), a, b): the arguments after the format string.
for m in re.finditer(r'String\.format\(\s*(?:[A-Za-z_.()]*?)getString\(R\.string\.([A-Za-z0-9_]+)\)',text):
    found(m.group(1),top_level_commas(m.start()+len('String.format(')))
# getString(R.string.x, a, b): the arguments after the id.
for m in re.finditer(r'getString\(R\.string\.([A-Za-z0-9_]+)\s*,',text):
    found(m.group(1),1+top_level_commas(m.end()))
def words(n):
    w=re.sub(r'([a-z0-9])([A-Z])',r'\1 \2',n).replace('_',' ').strip()
    w=re.sub(r'\s+',' ',w)
    if not w: w=n
    w=w[0].upper()+w[1:]
    return w
# Strings the code uses as date patterns (SimpleDateFormat) get a pattern, not words.
PATTERNS={'DATE_DEFAULT':'yyyy-MM-dd','DATE_MEDIUM':'dd MMM yyyy'}
def esc(s):
    return s.replace('&','&amp;').replace('<','&lt;').replace("'","\\'").replace('"','\\"').replace('@','\\@').replace('?','\\?')
existing=set()
for f in glob.glob('src/main/res/values/*.xml'):
    if f.endswith('strings.xml'): continue
    existing|=set(re.findall(r'<string name="([^"]+)"',open(f).read()))
out=['<?xml version="1.0" encoding="utf-8"?>','<resources>']
for n in names:
    if n in existing: continue
    v=PATTERNS.get(n) or esc(words(n))
    k=nargs.get(n,0)
    if k: v+=' '+' '.join('%%%d$s'%(i+1) for i in range(k))
    out.append('    <string name="%s">%s</string>'%(n,v))
out.append('</resources>\n')
open('src/main/res/values/strings.xml','w').write('\n'.join(out))
print(len(names),len(nargs))
