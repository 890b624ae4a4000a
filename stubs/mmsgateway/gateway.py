#!/usr/bin/env python3
"""Stand-in for the MMS gateway that tools.SendMMS posts to (a NowSMS-style "Send MMS" form
interface on http://127.0.0.1:8800/, user test, password test, as EditSignalBlockSendMMS names it).

It takes each multipart/form-data POST, stores it and answers 200; it sends nothing on.
Each message goes into the folder given as the first argument (default: received/ beside this
file) as NNNN.json (the Basic-auth user, every text field, and for each file field its file name
and size) plus NNNN-<field>-<file name> with the file's bytes.

    python3 gateway.py [FOLDER] [PORT]      (port 8800 by default, on 127.0.0.1 only)
"""
import base64
import email.parser
import email.policy
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
FOLDER = sys.argv[1] if len(sys.argv) > 1 else os.path.join(HERE, "received")
PORT = int(sys.argv[2]) if len(sys.argv) > 2 else 8800


class Gateway(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", "0")))
        head = "Content-Type: %s\r\n\r\n" % self.headers.get("Content-Type", "")
        msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(head.encode() + body)
        auth = self.headers.get("Authorization", "")
        user = base64.b64decode(auth[6:]).decode().split(":")[0] if auth.startswith("Basic ") else None
        os.makedirs(FOLDER, exist_ok=True)
        number = len([n for n in os.listdir(FOLDER) if n.endswith(".json")]) + 1
        stored = {"user": user, "fields": {}, "files": {}}
        for part in msg.iter_parts() if msg.is_multipart() else []:
            name = part.get_param("name", header="content-disposition")
            data = part.get_payload(decode=True) or b""
            file_name = part.get_filename()
            if file_name is None:
                stored["fields"][name] = data.decode("utf-8")
            else:
                stored["files"][name] = {"filename": file_name, "size": len(data)}
                with open(os.path.join(FOLDER, "%04d-%s-%s" % (number, name, os.path.basename(file_name))), "wb") as f:
                    f.write(data)
        with open(os.path.join(FOLDER, "%04d.json" % number), "w") as f:
            json.dump(stored, f)
        reply = b"MMS stored\n"
        self.send_response(200)
        self.send_header("Content-Type", "text/plain")
        self.send_header("Content-Length", str(len(reply)))
        self.end_headers()
        self.wfile.write(reply)


if __name__ == "__main__":
    server = HTTPServer(("127.0.0.1", PORT), Gateway)
    print("MMS gateway stand-in on http://127.0.0.1:%d/, storing into %s" % (PORT, FOLDER), flush=True)
    server.serve_forever()
