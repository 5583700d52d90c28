#!/bin/bash
# Recomputes the first-commit files that do not compile yet (javac to a fixed point: drop each file with
# an error, compile again) and writes them into pom.xml between the EXCLUDES markers. Files listed
# between the TWICE markers (older copies of classes the build has) stay out.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B generate-sources dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
cp=target/classes:$(tr ':' '\n' < target/cp.txt | grep -v '\.aar$' | paste -sd:)
sed -n '/<!--TWICE-->/,/<!--\/TWICE-->/s|.*<exclude>\(.*\)</exclude>|src/main/java/\1|p' pom.xml > target/twice.txt
find src/main/java stubs/src/main/java target/generated-sources/aapt -name '*.java' | sort \
  | grep -vxF -f target/twice.txt > target/ok.txt
: > target/bad.txt
while :; do
  rm -rf target/check; mkdir -p target/check
  javac -nowarn -proc:none -encoding UTF-8 --release 17 -Xmaxerrs 100000 -d target/check -cp "$cp" \
    @target/ok.txt 2> target/javac.log && break
  grep -oE '^[^ :]+\.java' target/javac.log | sort -u > target/newbad.txt || true
  [ -s target/newbad.txt ] || { cat target/javac.log; exit 1; }
  cat target/newbad.txt >> target/bad.txt
  grep -vxF -f target/newbad.txt target/ok.txt > target/ok2.txt || true; mv target/ok2.txt target/ok.txt
done
if grep -v '^src/main/java/' target/bad.txt; then echo "new code above does not compile" >&2; exit 1; fi
sort -u target/bad.txt | sed 's|^src/main/java/\(.*\)|            <exclude>\1</exclude>|' > target/excludes.xml
awk 'FNR==NR { x = x $0 "\n"; next } /<!--EXCLUDES-->/ { print; printf "%s", x; skip=1; next }
     /<!--\/EXCLUDES-->/ { skip=0 } !skip' target/excludes.xml pom.xml > target/pom.new
mv target/pom.new pom.xml
echo "built: $(grep -c "^src/main/java/" target/ok.txt) files of src/main/java; left out: $(sort -u target/bad.txt | wc -l)"
