#!/bin/sh
# Stands in for the ST450 controller's RS485 line: a socat pty pair (Debian: apt-get install -y socat).
# The configurator (jssc) opens "COMn" relative to its working directory; the stand-in opens the other end:
#   sh stubs/st450device/st450-rs485.sh WORKDIR/COM7 /tmp/st450-rs485 &
#   java -cp "stubs/st450device/target/classes:stubs/st450device/target/lib/*" st450device.ST450StandIn --rs485 /tmp/st450-rs485
# then start the configurator in WORKDIR and choose RS485, COM7, address 1.
COM=${1:-COM7}
DEV=${2:-/tmp/st450-rs485}
exec socat pty,raw,echo=0,link="$COM" pty,raw,echo=0,link="$DEV"
