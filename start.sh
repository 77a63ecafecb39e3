#!/bin/bash
# The start: runs the stand-in server (127.0.0.1:18080) and the example game under Robolectric, doing the steps given
# as arguments (one step per argument, or several in one separated by ';'):
#   tap:<view id name or visible text>   type:<view id name, text or hint>=<text> ({sms}: the stand-in's last SMS code)
#   type:slider N=<progress> (taps the Nth slider from the top at that progress)   back   wait:<seconds>
#   set:<stand-in key>=<value>   pick:<file> (answers the last request for a picture)
# Arguments starting with -D go to Maven and the run (e.g. -Dstandin.init.login_notice=Hello sets a stand-in setting;
# -o runs Maven offline). After each step it prints the game's new callbacks, the intents that leave the game and the
# texts of the screen in front, and saves that screen as example/target/screens/NN-<step>.png.
# The first run needs the network to fetch the Maven packages.
cd "$(dirname "$0")" || exit 1
opts=()
steps=""
for arg in "$@"; do
    case "$arg" in
        -*) opts+=("$arg") ;;
        *) steps="$steps;$arg" ;;
    esac
done
exec mvn -q "${opts[@]}" verify -pl example -am -Dtest=ExampleRunner -Dsurefire.failIfNoSpecifiedTests=false \
    -Dsteps="$steps"
