# Starts the stand-in servers the app talks to, until killed (python3 stubs/server/server.py):
#   http://localhost:8808  the booking backend and SMS gateway outbox (backend.py) and, under
#                          /desk/, the Zendesk help desk (desk.py);
#   http://  port 80 and   Google's web services at maps.googleapis.com (google.py), reached
#   https:// port 443      through the hosts file `hosts`, certificate and key in google.pem.
# Each module answers handle(method, path, query, body, headers) -> (status, content type, body).
import os
import ssl
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, HERE)
import backend  # noqa: E402
import desk  # noqa: E402
import google  # noqa: E402


def backend_or_desk(method, path, query, body, headers):
    module = desk if path == '/desk' or path.startswith('/desk/') else backend
    return module.handle(method, path, query, body, headers)


def handler_for(route):
    class Handler(BaseHTTPRequestHandler):
        def answer(self):
            url = urlsplit(self.path)
            body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
            try:
                status, content_type, data = route(self.command, url.path, parse_qs(url.query, keep_blank_values=True),
                                                   body, self.headers)
            except Exception as error:  # a fault in a stand-in answers 500 and the server goes on
                self.log_error('%s %s failed: %r', self.command, self.path, error)
                status, content_type, data = 500, 'text/plain; charset=utf-8', b'stand-in error'
            self.send_response(status)
            self.send_header('Content-Type', content_type)
            self.send_header('Content-Length', str(len(data)))
            self.end_headers()
            if self.command != 'HEAD':
                self.wfile.write(data)

        do_GET = do_POST = do_PUT = do_DELETE = do_HEAD = answer

    return Handler


class Server(ThreadingHTTPServer):
    allow_reuse_address = True
    daemon_threads = True


def serve(port, route, context=None):
    server = Server(('127.0.0.1', port), handler_for(route))
    if context is not None:
        server.socket = context.wrap_socket(server.socket, server_side=True)
    threading.Thread(target=server.serve_forever, daemon=True).start()
    return server


def main():
    tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    tls.load_cert_chain(os.path.join(HERE, 'google.pem'))
    servers = [serve(8808, backend_or_desk), serve(80, google.handle), serve(443, google.handle, tls)]
    print('stub server ready', flush=True)
    try:
        threading.Event().wait()
    except KeyboardInterrupt:
        for server in servers:
            server.shutdown()


if __name__ == '__main__':
    main()
